/*
 * Checks how KafkaConfig merges a caller's map into the consumer and producer defaults, and how
 * KafkaFactory sets a consumer's group id. Each side must keep exactly the key set of its own
 * defaults: a caller value replaces the default with the same key, and any other caller key is
 * dropped.
 */
package cn.bellenix.kafka.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.bellenix.kafka.factory.KafkaFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.Consumer;
import org.junit.jupiter.api.Test;

/**
 * The rules by which a caller's settings reach the clients.
 */
class KafkaConfigTest {

    @Test
    void callerKeysReplaceDefaultsAndGroupIdComesFromTheArgument() {
        Map<String, Object> map = new HashMap<>();
        map.put("bootstrap.servers", "localhost:19092");
        map.put("auto.offset.reset", "earliest");
        // This key is in neither default set, so the key-set checks below expect both sides to
        // drop it.
        map.put("no.such.setting", "x");
        KafkaConfig config = new KafkaConfig(map);

        Map<String, Object> consumer = config.getConsumerConfig();
        assertEquals("localhost:19092", consumer.get("bootstrap.servers"));
        assertEquals("earliest", consumer.get("auto.offset.reset"));
        // The caller did not set this key, so the value comes from the consumer defaults.
        assertEquals(false, consumer.get("enable.auto.commit"));
        assertEquals(DefaultConfig.DEFAULT_CONSUMER.keySet(), consumer.keySet());

        Map<String, Object> producer = config.getProducerConfig();
        assertEquals("localhost:19092", producer.get("bootstrap.servers"));
        assertEquals("1", producer.get("acks"));
        assertEquals(DefaultConfig.DEFAULT_PRODUCER.keySet(), producer.keySet());
        // The caller set this consumer key, but it is not in the producer defaults, so the
        // producer side leaves it out.
        assertFalse(producer.containsKey("auto.offset.reset"));

        try (Consumer<byte[], byte[]> withMap = KafkaFactory.createConsumer("group-a", map);
             Consumer<byte[], byte[]> withDefaults = KafkaFactory.createConsumer("group-b")) {
            // The group id must come from the first argument, whether or not a map is passed.
            assertEquals("group-a", withMap.groupMetadata().groupId());
            assertEquals("group-b", withDefaults.groupMetadata().groupId());
        }
    }
}
