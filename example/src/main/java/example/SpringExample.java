package example;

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

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;

/**
 * The Spring part against the broker on 127.0.0.1:9092: a context with @EnableBelleNixKafka starts
 * the consumer of the @KafkaClient bean Listener, then AntKafka sends each argument to its topic,
 * the first one with a key. Exits 0 once Listener received every argument, 1 after 60 seconds.
 */
@Configuration
@EnableBelleNixKafka
public class SpringExample {

    private static CoreExample.Printer printer;

    /**
     * String keys and values for both sides, and a short wait for the consumer of an earlier run;
     * bootstrap.servers keeps its default.
     */
    public static class StringConfig extends KafkaConfig {
        public StringConfig() {
            put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
            put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
            put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
            put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
            put("max.poll.interval.ms", 10000);
        }
    }

    @KafkaClient(topic = "example-spring", groupId = "example-spring-group", config = StringConfig.class)
    public static class Listener {

        @ClientInit
        public void init() {
            printer.onInit();
        }

        @ClientReceive
        public void receive(ReceiveResult<String, String> result) {
            printer.onReceive(result);
        }

        @ClientSuccess
        public void success(String usrId, String content) {
            printer.onSuccess(usrId, content);
        }

        @ClientFail
        public void fail(Exception e) {
            printer.onFail(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        printer = new CoreExample.Printer(args.length);
        new AnnotationConfigApplicationContext(SpringExample.class, Listener.class);
        printer.sendThenExit(() -> {
            AntKafka<String, String> kafka = AntKafkaBuilder.<String, String>create("example-spring")
                    .config(new StringConfig()).build();
            kafka.send("user-1", args[0], CoreExample.PRINT);
            for (int i = 1; i < args.length; i++) {
                kafka.send(args[i], CoreExample.PRINT);
            }
        });
    }
}
