package cn.bellenix.kafka.entity;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.record.TimestampType;

/**
 * 接收结果: one record as the consumer got it.
 */
public record ReceiveResult<K, V>(String topic, int partition, long offset, long timestamp,
                                  TimestampType timestampType, int serializedKeySize, int serializedValueSize,
                                  Headers headers, K key, V value) {
}
