package cn.bellenix.kafka;

import cn.bellenix.kafka.config.InitConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Importing InitConfig scans cn.bellenix, which registers SpringKafka and so sets up the clients.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Import({InitConfig.class})
public @interface EnableBelleNixKafka {}
