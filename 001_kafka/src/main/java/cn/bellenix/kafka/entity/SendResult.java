package cn.bellenix.kafka.entity;

import org.apache.kafka.common.header.Headers;

/**
 * 发送结果: where the broker put a sent record, and what was sent.
 */
public record SendResult<K, V>(String topic, int partition, Headers headers, K key, V value, long timestamp,
                               long offset, int serializedKeySize, int serializedValueSize) {
}
