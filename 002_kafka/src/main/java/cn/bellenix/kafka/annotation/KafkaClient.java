/*
 * Marks a type as a Spring component whose topic, group id, bootstrap address and config class
 * KafkaBuilder reads to build a consumer for that bean.
 */
package cn.bellenix.kafka.annotation;

import cn.bellenix.kafka.config.KafkaConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.stereotype.Component;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Component
public @interface KafkaClient {

    /**
     * value and topic alias each other, so setting either one sets both.
     */
    @AliasFor("topic")
    String value() default "default";

    @AliasFor("value")
    String topic() default "default";

    String groupId() default "default";

    String bootstrapService() default "127.0.0.1:9092";

    Class<? extends KafkaConfig> config() default KafkaConfig.class;
}
