/*
 * Fluent builder that yields an AntKafka for a fixed topic through AntKafkaImpl.create. Both
 * bootstrapService and config set the same field, so whichever is called last wins. build falls
 * back to a default KafkaConfig when neither was called.
 */
package cn.bellenix.kafka.core;

import cn.bellenix.kafka.config.KafkaConfig;

public class AntKafkaBuilder<K, V> {

    private String topic;
    private KafkaConfig config;

    public static <K, V> AntKafkaBuilder<K, V> create(String topic) {
        return new AntKafkaBuilder<>(topic);
    }

    private AntKafkaBuilder(String topic) {
        this.topic = topic;
    }

    public AntKafkaBuilder<K, V> bootstrapService(String bootstrapService) {
        config = new KafkaConfig(bootstrapService);
        return this;
    }

    public AntKafkaBuilder<K, V> config(KafkaConfig config) {
        this.config = config;
        return this;
    }

    public AntKafka<K, V> build() {
        if (null == config) {
            config = new KafkaConfig();
        }
        return AntKafkaImpl.create(topic, config);
    }
}
