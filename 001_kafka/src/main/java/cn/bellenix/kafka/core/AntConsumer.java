package cn.bellenix.kafka.core;

import cn.bellenix.kafka.ConsumerCallback;
import cn.bellenix.kafka.ConsumerResult;
import cn.bellenix.kafka.entity.ReceiveResult;
import cn.bellenix.kafka.factory.KafkaFactory;

import java.util.Arrays;
import java.util.Map;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;

/**
 * 消费者
 *
 */
public class AntConsumer<K, V> implements ConsumerResult<K, V> {

    /**
     * 消费者
     */
    private Consumer<K, V> consumer;

    /**
     * 使用默认的配置信息来構造一個消費者
     *
     * @param topic   接收消息的話題
     * @param groupId 組ID
     */
    public AntConsumer(String topic, String groupId) {
        this.consumer = KafkaFactory.createConsumer(groupId);
        this.consumer.subscribe(Arrays.asList(topic));
    }

    /**
     * 構造一個消費者
     *
     * @param topic            接收消息的話題
     * @param groupId          組ID
     * @param bootstrapService Kafka地址
     */
    public AntConsumer(String topic, String groupId, String bootstrapService) {
        this.consumer = KafkaFactory.createConsumer(groupId, bootstrapService);
        this.consumer.subscribe(Arrays.asList(topic));
    }

    /**
     * 構造一個消費者
     *
     * @param topic  接收消息的話題
     * @param groupId
     * @param config Kafka配置
     */
    public AntConsumer(String topic, String groupId, Map<String, Object> config) {
        this.consumer = KafkaFactory.createConsumer(groupId, config);
        this.consumer.subscribe(Arrays.asList(topic));
    }

    /**
     * 添加回调函数
     *
     * @param callback
     */
    @Override
    public void addCallback(ConsumerCallback callback) {
        // Each call starts a new polling thread on the same consumer; KafkaConsumer allows use
        // from only one thread at a time, so call this once per instance.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // init is 1 until the first poll returns, then stays 2: onInit fires once, after a
                // poll that did not throw, and the loop has no exit.
                int init = 1;
                while (init > 0) {
                    try {
                        // Waits up to 100 ms; an empty batch just loops again.
                        ConsumerRecords<K, V> records = consumer.poll(100L);
                        if (init == 1) {
                            callback.onInit();
                            init++;
                        }
                        for (ConsumerRecord<K, V> record : records) {
                            try {
                                // For each record, onSuccess runs before onReceive.
                                callback.onSuccess(record.key(), record.value());
                                callback.onReceive(new ReceiveResult<K, V>(record.topic(),
                                        record.partition(),
                                        record.offset(),
                                        record.timestamp(),
                                        record.timestampType(),
                                        record.serializedKeySize(),
                                        record.serializedValueSize(),
                                        record.headers(),
                                        record.key(),
                                        record.value()));
                            } catch (Exception e) {
                                // A throw from a callback skips only this record's remaining calls.
                                callback.onFail(e);
                            }
                        }
                        // Stores the batch's offsets in the group, since enable.auto.commit is off
                        // by default.
                        if (!records.isEmpty()) {
                            consumer.commitSync();
                        }
                    } catch (Exception e) {
                        // Errors from poll, onInit or the commit land here and polling goes on.
                        callback.onFail(e);
                    }
                }
            }
        }).start();
    }

}
