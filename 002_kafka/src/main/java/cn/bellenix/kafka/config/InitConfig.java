package cn.bellenix.kafka.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * The scan of cn.bellenix picks up SpringKafka and each KafkaClient class under that package.
 */
@Configuration("kafka.init.config")
@ComponentScan("cn.bellenix")
public class InitConfig {

    private static final Logger LOG = LoggerFactory.getLogger(InitConfig.class);

    public InitConfig() {
        if (LOG.isInfoEnabled()) {
            LOG.info("InitConfig Successful.");
        }
    }
}
