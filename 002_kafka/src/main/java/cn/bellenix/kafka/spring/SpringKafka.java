/*
 * Spring component that starts consumer setup during its own initialization. Spring calls
 * setApplicationContext before afterPropertiesSet, so init can take the bean factory from the
 * stored context. It then asks the factory for every bean name annotated with KafkaClient and
 * hands them to KafkaBuilder.
 */
package cn.bellenix.kafka.spring;

import cn.bellenix.kafka.annotation.KafkaClient;
import cn.bellenix.kafka.builder.KafkaBuilder;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class SpringKafka implements ApplicationContextAware, InitializingBean {

    private ConfigurableApplicationContext context;
    private ConfigurableListableBeanFactory beanFactory;

    @Override
    public void afterPropertiesSet() {
        init();
    }

    /**
     * Can be called again to rescan; names already built are skipped by KafkaBuilder's cache.
     */
    public void init() {
        beanFactory = context.getBeanFactory();
        scanKafkaClient();
    }

    private void scanKafkaClient() {
        String[] names = beanFactory.getBeanNamesForAnnotation(KafkaClient.class);
        KafkaBuilder.createClient(beanFactory, names);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Throws ClassCastException unless the context is configurable, since init needs its
        // getBeanFactory.
        this.context = (ConfigurableApplicationContext) applicationContext;
    }
}
