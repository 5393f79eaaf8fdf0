package cn.bellenix.kafka;

import cn.bellenix.kafka.entity.ReceiveResult;

/**
 * 消费消息的回调接口
 *
 */
public interface ConsumerCallback<K, V> {

    /**
     * 初始化完成
     */
    void onInit();

    /**
     * 接收到消息
     *
     * @param result
     */
    void onReceive(ReceiveResult<K, V> result);

    /**
     * 接收成功
     *
     * @param usrId   用户Id
     * @param content 消息
     */
    void onSuccess(K usrId, V content);

    /**
     * 接收失败
     *
     * @param e
     */
    void onFail(Exception e);

}
