/*
 * Client contract with four send overloads, optionally keyed or with a SendCallback, plus a
 * group-based receive.
 */
package cn.bellenix.kafka.core;

import cn.bellenix.kafka.ConsumerCallback;
import cn.bellenix.kafka.SendCallback;

public interface AntKafka<K, V> {

    void send(V v);

    void send(V v, SendCallback callback);

    void send(K k, V v);

    void send(K k, V v, SendCallback callback);

    void receive(String groupId, ConsumerCallback<K, V> callback);
}
