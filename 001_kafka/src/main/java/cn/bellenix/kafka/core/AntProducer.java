/*
 * Wraps a Kafka Producer bound to one topic and keeps one instance per topic in a static registry
 * that the synchronized get methods read. Each send builds a ProducerRecord and hands it to the
 * producer with a Callback. The Callback turns the broker result into a SendResult or an onFail
 * call. Send then waits on the Future, so it returns only after the write is acknowledged or has
 * failed.
 */
package cn.bellenix.kafka.core;

import cn.bellenix.kafka.Message;
import cn.bellenix.kafka.SendCallback;
import cn.bellenix.kafka.entity.SendResult;
import cn.bellenix.kafka.factory.KafkaFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;

/**
 * 消息发送者
 */
public class AntProducer<K, V> implements Message<K, V> {

    /**
     * Keyed by topic name. Entries are never removed here, so a producer lives as long as the
     * class does.
     */
    private static Map<String, AntProducer> producers = new ConcurrentHashMap<>();

    public static synchronized <K, V> AntProducer<K, V> get(String topic) {
        // Once a topic is registered, later calls get the same instance and their bootstrapService
        // or config arguments are ignored. Synchronized keeps two threads from both building a
        // producer for a new topic.
        if (producers.containsKey(topic)) {
            return producers.get(topic);
        }
        return new AntProducer<>(topic);
    }

    public static synchronized <K, V> AntProducer<K, V> get(String topic, String bootstrapService) {
        if (producers.containsKey(topic)) {
            return producers.get(topic);
        }
        return new AntProducer<>(topic, bootstrapService);
    }

    public static synchronized <K, V> AntProducer<K, V> get(String topic, Map<String, Object> config) {
        if (producers.containsKey(topic)) {
            return producers.get(topic);
        }
        return new AntProducer<>(topic, config);
    }

    private Producer<K, V> producer;
    /**
     * 接收消息的话题
     */
    private String topic;

    private AntProducer(String topic) {
        this.topic = topic;
        this.producer = KafkaFactory.createProducer();
        // The constructor registers the instance itself, which is why get returns the new instance
        // without a put of its own.
        producers.put(topic, this);
    }

    private AntProducer(String topic, String bootstrapService) {
        this.topic = topic;
        this.producer = KafkaFactory.createProducer(bootstrapService);
        producers.put(topic, this);
    }

    private AntProducer(String topic, Map<String, Object> config) {
        this.topic = topic;
        this.producer = KafkaFactory.createProducer(config);
        producers.put(topic, this);
    }

    @Override
    public void send(V message, SendCallback callback) {
        try {
            // No key is set, so the partition is left to the partitioner, which is
            // DefaultPartitioner in the defaults.
            ProducerRecord<K, V> record = new ProducerRecord<K, V>(this.topic, message);
            Future<RecordMetadata> future = this.producer.send(record, new Callback() {
                @Override
                public void onCompletion(RecordMetadata metadata, Exception exception) {
                    // Kafka passes a null exception on success. The partition, offset, timestamp
                    // and serialized sizes then come from metadata, while topic, headers, key and
                    // value come from the record.
                    if (exception == null) {
                        callback.onSuccess(new SendResult<>(record.topic(),
                                metadata.partition(),
                                record.headers(),
                                record.key(),
                                record.value(),
                                metadata.timestamp(),
                                metadata.offset(),
                                metadata.serializedKeySize(),
                                metadata.serializedValueSize()));
                    } else {
                        callback.onFail(exception);
                    }
                }
            });
            try {
                // Blocks until the broker answers (acks "1"), making send synchronous. A failure
                // there reaches onFail once, through the Callback.
                future.get();
            } catch (ExecutionException e) {
                // Already reported by the Callback.
            } catch (Exception e) {
                // Covers waits that end without a broker result, such as an interrupted thread.
                callback.onFail(e);
            }
        } catch (Exception e) {
            // Catches errors thrown before the Future exists, such as a serialization error raised
            // by producer.send itself.
            callback.onFail(e);
        }
    }

    @Override
    public void send(K usrId, V message, SendCallback callback) {
        try {
            // With a key, DefaultPartitioner sends records whose keys serialize to the same bytes
            // to the same partition, as long as the partition count stays the same.
            ProducerRecord<K, V> record = new ProducerRecord<K, V>(this.topic, usrId, message);
            Future<RecordMetadata> future = this.producer.send(record, new Callback() {
                @Override
                public void onCompletion(RecordMetadata metadata, Exception exception) {
                    if (exception == null) {
                        callback.onSuccess(new SendResult<>(record.topic(),
                                metadata.partition(),
                                record.headers(),
                                record.key(),
                                record.value(),
                                metadata.timestamp(),
                                metadata.offset(),
                                metadata.serializedKeySize(),
                                metadata.serializedValueSize()));
                    } else {
                        callback.onFail(exception);
                    }
                }
            });
            try {
                // Same blocking wait as in the keyless send, with ExecutionException left to the
                // Callback.
                future.get();
            } catch (ExecutionException e) {
                // Already reported by the Callback.
            } catch (Exception e) {
                callback.onFail(e);
            }
        } catch (Exception e) {
            callback.onFail(e);
        }
    }

}
