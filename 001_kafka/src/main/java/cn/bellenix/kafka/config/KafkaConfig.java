/*
 * Merges caller-supplied settings over DefaultConfig: for each default key, a value in the
 * override map wins, and otherwise the default is used. Each get call builds a new map. The Map
 * constructor keeps the caller's map itself rather than a copy, so later put and putAll calls
 * write into it.
 */
package cn.bellenix.kafka.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Kafka配置类
 *
 */
public class KafkaConfig {

    private Map<String, Object> map = new HashMap<>();

    public KafkaConfig() {
    }

    public KafkaConfig(String bootstrapService) {
        map.put("bootstrap.servers", bootstrapService);
    }

    public KafkaConfig(Map<String, Object> map) {
        this.map = map;
    }

    public Map<String, Object> getConsumerConfig() {
        Map<String, Object> config = new HashMap<>();
        defaultValue(config, DefaultConfig.buildDefaultConsumer());
        return config;
    }

    public Map<String, Object> getProducerConfig() {
        Map<String, Object> config = new HashMap<>();
        defaultValue(config, DefaultConfig.buildDefaultProducer());
        return config;
    }

    /**
     * Loops over the default keys only, so an override whose key has no default never reaches the
     * result.
     */
    private void defaultValue(Map<String, Object> config, Map<String, Object> defaultConfig) {
        for (String key : defaultConfig.keySet()) {
            if (map.containsKey(key)) {
                config.put(key, map.get(key));
            } else {
                config.put(key, defaultConfig.get(key));
            }
        }
    }

    protected void put(String key, Object value) {
        map.put(key, value);
    }

    protected void putAll(Map<String, Object> config) {
        map.putAll(config);
    }

}
