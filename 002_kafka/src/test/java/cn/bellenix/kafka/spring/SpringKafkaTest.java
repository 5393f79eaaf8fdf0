/*
 * Starts a Spring context whose @EnableBelleNixKafka scan turns Client and Throwing into
 * consumers, then sends to their topics through AntKafka. The beans are created by Spring, not by
 * the test, so they report into static queues that the test polls with a timeout. Three checks
 * follow. Client still gets its callbacks behind an AOP proxy. An exception from a receive method
 * reaches the fail method unwrapped. Calling SpringKafka.init again creates no second consumer.
 */
package cn.bellenix.kafka.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.bellenix.kafka.EnableBelleNixKafka;
import cn.bellenix.kafka.annotation.ClientFail;
import cn.bellenix.kafka.annotation.ClientInit;
import cn.bellenix.kafka.annotation.ClientReceive;
import cn.bellenix.kafka.annotation.ClientSuccess;
import cn.bellenix.kafka.annotation.KafkaClient;
import cn.bellenix.kafka.config.KafkaConfig;
import cn.bellenix.kafka.core.AntKafka;
import cn.bellenix.kafka.core.AntKafkaBuilder;
import cn.bellenix.kafka.entity.ReceiveResult;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.autoproxy.BeanNameAutoProxyCreator;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.test.context.EmbeddedKafka;

/**
 * Beans marked @KafkaClient in a context with @EnableBelleNixKafka, whose scan finds the
 * beans below.
 */
@EmbeddedKafka(kraft = true, partitions = 1, topics = {"spring-client", "spring-fail"})
class SpringKafkaTest {

    // Static, because the test has no reference to the bean instances Spring creates.
    static final BlockingQueue<String> EVENTS = new LinkedBlockingQueue<>();
    static final BlockingQueue<Exception> FAILURES = new LinkedBlockingQueue<>();

    /**
     * Points the clients at the broker of this test, with String keys and values.
     */
    public static class TestConfig extends KafkaConfig {
        public TestConfig() {
            // The embedded broker publishes its address in this property, so TestConfig must be
            // created after the broker has started.
            put("bootstrap.servers", System.getProperty("spring.embedded.kafka.brokers"));
            put("auto.offset.reset", "earliest");
            put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
            put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
            put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
            put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        }
    }

    // Client names its topic through topic, while Throwing uses value, so both forms are
    // exercised.
    @KafkaClient(topic = "spring-client", groupId = "spring-group", config = TestConfig.class)
    public static class Client {
        @ClientInit
        public void init() {
            EVENTS.add("init");
        }

        @ClientReceive
        public void receive(ReceiveResult<String, String> result) {
            EVENTS.add("receive " + result.key() + "=" + result.value());
        }

        @ClientSuccess
        public void success(String usrId, String content) {
            EVENTS.add("success " + usrId + "=" + content);
        }

        @ClientFail
        public void fail(Exception e) {
            EVENTS.add("fail " + e);
        }
    }

    // Same group id as Client, but on another topic.
    @KafkaClient(value = "spring-fail", groupId = "spring-group", config = TestConfig.class)
    public static class Throwing {
        @ClientReceive
        void receive(ReceiveResult<String, String> result) throws IOException {
            // A checked exception whose message is the record value, so the test can tell which
            // record caused it.
            throw new IOException(result.value());
        }

        @ClientFail
        void fail(Exception e) {
            FAILURES.add(e);
        }
    }

    @Configuration
    @EnableBelleNixKafka
    static class App {
        /**
         * Puts Client, named by its topic, behind an AOP proxy, so that its annotations are found
         * only on the target.
         */
        @Bean
        BeanNameAutoProxyCreator proxyClient() {
            BeanNameAutoProxyCreator creator = new BeanNameAutoProxyCreator();
            // The name must match the registered name of the Client bean; the assertion in the
            // test checks that the proxy was applied.
            creator.setBeanNames("spring-client");
            return creator;
        }
    }

    @Test
    void clientBeansGetTheirCallbacks() throws Exception {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(App.class)) {
            assertTrue(AopUtils.isAopProxy(context.getBean(Client.class)));
            // The consumer must be assigned before the first send.
            assertEquals("init", EVENTS.poll(60, TimeUnit.SECONDS));

            AntKafka<String, String> kafka = AntKafkaBuilder.<String, String>create("spring-client")
                    .config(new TestConfig()).build();
            kafka.send("k1", "v1");
            kafka.send("v2");
            // For each record the test expects onSuccess before onReceive, and records in send
            // order, which one partition keeps.
            assertEquals("success k1=v1", EVENTS.poll(60, TimeUnit.SECONDS));
            assertEquals("receive k1=v1", EVENTS.poll(60, TimeUnit.SECONDS));
            // A value-only send arrives with a null key.
            assertEquals("success null=v2", EVENTS.poll(60, TimeUnit.SECONDS));
            assertEquals("receive null=v2", EVENTS.poll(60, TimeUnit.SECONDS));

            // A separate AntKafka, because each instance sends to one topic only.
            AntKafkaBuilder.<String, String>create("spring-fail").config(new TestConfig()).build().send("boom");
            Exception failure = FAILURES.poll(60, TimeUnit.SECONDS);
            assertInstanceOf(IOException.class, failure);
            // The message is the record value, so the fail method got the IOException itself, not
            // a reflection wrapper.
            assertEquals("boom", failure.getMessage());

            // A second init builds no second consumer: each Kafka client registers an MBean.
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName consumers = new ObjectName("kafka.consumer:type=app-info,*");
            // Counts every consumer in the JVM, so the check holds only if nothing else builds a
            // consumer between the two queries.
            int built = server.queryNames(consumers, null).size();
            context.getBean(SpringKafka.class).init();
            assertEquals(built, server.queryNames(consumers, null).size());
        }
    }
}
