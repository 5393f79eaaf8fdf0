package cn.bellenix.kafka;

/**
 * 消费结果回调
 */
public interface ConsumerResult<K, V> {

    /**
     * 添加回调
     *
     * @param callback
     */
    void addCallback(ConsumerCallback<K, V> callback);

}
