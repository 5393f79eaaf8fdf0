/*
 * Builds one consumer per KafkaClient bean name passed in by SpringKafka and caches each result
 * under that name. createClient stores the bean factory in a static field, then the private
 * constructor does the work. For each uncached name it fetches the bean, unwraps an AOP proxy, and
 * passes the target with the annotation's settings to ConsumerBuilder.
 */
package cn.bellenix.kafka.builder;

import cn.bellenix.kafka.annotation.KafkaClient;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.annotation.AnnotationUtils;

public class KafkaBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(KafkaBuilder.class);

    /**
     * Static and replaced on every createClient call, so lookups use the most recently supplied
     * factory.
     */
    private static ConfigurableListableBeanFactory BEAN_FACTORY;
    /**
     * Keyed by bean name; a name already present is skipped, so repeating a call with the same
     * names builds each consumer only once.
     */
    private static Map<String, Object> CLIENTS = new HashMap<>();

    public static void createClient(ConfigurableListableBeanFactory beanFactory, String[] names) {
        KafkaBuilder.BEAN_FACTORY = beanFactory;
        new KafkaBuilder(names);
    }

    private KafkaBuilder(String[] names) {
        // A null array only logs and returns, leaving the cache untouched.
        if (null == names) {
            if (LOG.isInfoEnabled()) {
                LOG.info("KafkaClient is empty.");
            }
            return;
        }
        createClient(names);
    }

    private void createClient(String[] names) {
        for (String name : names) {
            if (!CLIENTS.containsKey(name)) {
                Object target = BEAN_FACTORY.getBean(name);
                // Unwrapping binds the consumer to the underlying object rather than to its proxy.
                if (AopUtils.isAopProxy(target)) {
                    target = getTargetObject(target);
                }
                KafkaClient client = AnnotationUtils.findAnnotation(target.getClass(), KafkaClient.class);
                ConsumerBuilder consumerBuilder = ConsumerBuilder.create(target,
                        client.topic(), client.groupId(),
                        client.bootstrapService(), client.config());
                CLIENTS.put(name, consumerBuilder.build());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T getTargetObject(Object candidate) {
        try {
            if (!AopUtils.isAopProxy(candidate)) {
                return (T) candidate;
            }
            if (candidate instanceof Advised) {
                return (T) ((Advised) candidate).getTargetSource().getTarget();
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Failed to unwrap proxied object", ex);
        }
        return (T) candidate;
    }
}
