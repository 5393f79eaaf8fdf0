package cn.bellenix.kafka.core;

import cn.bellenix.kafka.ConsumerCallback;
import cn.bellenix.kafka.SendCallback;

/**
 * K is the record key type, V the value type.
 */
public interface AntKafka<K, V> {

    void send(V t);

    void send(V t, SendCallback callback);

    void send(K k, V v);

    void send(K k, V v, SendCallback callback);

    void receive(String groupID, ConsumerCallback<K, V> callback);
}
