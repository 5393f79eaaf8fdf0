package cn.bellenix.kafka.core;

import cn.bellenix.kafka.ConsumerCallback;
import cn.bellenix.kafka.SendCallback;
import cn.bellenix.kafka.config.KafkaConfig;
import cn.bellenix.kafka.entity.SendResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AntKafka over AntProducer and AntConsumer, on one topic.
 */
public class AntKafkaImpl<K, V> implements AntKafka<K, V> {

    private static final Logger LOG = LoggerFactory.getLogger(AntKafkaImpl.class);

    /**
     * For the sends without a callback: the caller hears nothing, a failure is logged.
     */
    private static final SendCallback LOG_CALLBACK = new SendCallback() {
        @Override
        public void onSuccess(SendResult result) {
        }

        @Override
        public void onFail(Exception e) {
            LOG.error("Send failed.", e);
        }
    };

    private String topic;
    private KafkaConfig config;

    public static <K, V> AntKafka<K, V> create(String topic, KafkaConfig config) {
        return new AntKafkaImpl<>(topic, config);
    }

    private AntKafkaImpl(String topic, KafkaConfig config) {
        this.topic = topic;
        this.config = config;
    }

    @Override
    public void send(V v) {
        send(v, LOG_CALLBACK);
    }

    @Override
    public void send(V v, SendCallback callback) {
        producer().send(v, callback);
    }

    @Override
    public void send(K k, V v) {
        send(k, v, LOG_CALLBACK);
    }

    @Override
    public void send(K k, V v, SendCallback callback) {
        producer().send(k, v, callback);
    }

    @Override
    public void receive(String groupId, ConsumerCallback<K, V> callback) {
        new AntConsumer<K, V>(topic, groupId, config.getConsumerConfig()).addCallback(callback);
    }

    /**
     * The producer is made on the first send, so an AntKafka that only receives opens none.
     */
    private AntProducer<K, V> producer() {
        return AntProducer.get(topic, config.getProducerConfig());
    }
}
