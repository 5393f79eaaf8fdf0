package cn.bellenix.kafka;

/**
 * 发送消息
 */
public interface Message<K, V> {

    /**
     * 发送消息
     *
     * @param message
     * @param callback
     */
    void send(V message, SendCallback callback);

    /**
     * 发送消息
     *
     * @param usrId
     * @param message
     * @param callback
     */
    void send(K usrId, V message, SendCallback callback);

}
