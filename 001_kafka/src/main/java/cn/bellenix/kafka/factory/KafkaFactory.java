/*
 * Builds Kafka consumers and producers from one of three sources: the DefaultConfig defaults, a
 * KafkaConfig made from a bootstrap string, or a KafkaConfig made from a caller's map. Consumer
 * variants set group.id to the given id first and then copy the chosen settings over it. Each call
 * returns a new client and keeps no state.
 */
package cn.bellenix.kafka.factory;

import cn.bellenix.kafka.config.DefaultConfig;
import cn.bellenix.kafka.config.KafkaConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;

public class KafkaFactory {

    public static <K,V> Consumer<K,V> createConsumer(String groupId){
        Map<String,Object> config=new HashMap<>();
        config.put("group.id",groupId);
        // Because putAll runs after the put, a group.id key in the default consumer map would
        // replace the groupId argument.
        config.putAll(DefaultConfig.buildDefaultConsumer());
        return new KafkaConsumer<K, V>(config);
    }

    public static <V,K> Consumer<K,V> createConsumer(String groupId,String bootstrapService){
        KafkaConfig kafkaConfig=new KafkaConfig(bootstrapService);
        return new KafkaConsumer<>(getConsumerConfig(kafkaConfig,groupId));
    }

    public static <V,K> Consumer<K,V> createConsumer(String groupId,Map<String,Object> config){
        KafkaConfig kafkaConfig=new KafkaConfig(config);
        return new KafkaConsumer<K,V>(getConsumerConfig(kafkaConfig,groupId));
    }

    private static Map<String, Object> getConsumerConfig(KafkaConfig kafkaConfig,String groupId) {
        Map<String,Object> consumerConfig=new HashMap<>();
        // Same order as the default path, so a group.id inside the KafkaConfig consumer settings
        // wins over the argument.
        consumerConfig.put("group.id",groupId);
        consumerConfig.putAll(kafkaConfig.getConsumerConfig());
        return consumerConfig;
    }

    public static <K,V> Producer<K,V> createProducer(){
        return new KafkaProducer<K, V>(DefaultConfig.buildDefaultProducer());
    }

    public static <V,K> Producer<K,V> createProducer(String bootstrapService){
        KafkaConfig kafkaConfig=new KafkaConfig(bootstrapService);
        // No group.id is added here; the producer map comes entirely from KafkaConfig.
        return new KafkaProducer<K,V>(kafkaConfig.getProducerConfig());
    }

    public static <V,K> Producer<K,V> createProducer(Map<String,Object> config){
        KafkaConfig kafkaConfig=new KafkaConfig(config);
        return new KafkaProducer<K,V>(kafkaConfig.getProducerConfig());
    }
}
