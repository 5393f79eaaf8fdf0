package cn.bellenix.kafka;

import cn.bellenix.kafka.entity.SendResult;

/**
 * 發送消息的回調接口
 */
public interface SendCallback {

    /**
     * 發送成功
     *
     * @param result
     */
    void onSuccess(SendResult result);

    /**
     * 發送失敗
     *
     * @param e
     */
    void onFail(Exception e);

}
