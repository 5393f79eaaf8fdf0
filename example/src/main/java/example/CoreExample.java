package example;

import cn.bellenix.kafka.ConsumerCallback;
import cn.bellenix.kafka.SendCallback;
import cn.bellenix.kafka.core.AntConsumer;
import cn.bellenix.kafka.core.AntProducer;
import cn.bellenix.kafka.entity.ReceiveResult;
import cn.bellenix.kafka.entity.SendResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The core library against the broker on 127.0.0.1:9092: an AntConsumer subscribes to a topic,
 * then AntProducer sends each argument to it, the first one with a key. Exits 0 once every
 * argument came back, 1 after 60 seconds.
 */
public class CoreExample {

    private static final String TOPIC = "example-core";

    static final SendCallback PRINT = new SendCallback() {
        @Override
        public void onSuccess(SendResult result) {
            System.out.println("sent " + result);
        }

        @Override
        public void onFail(Exception e) {
            System.out.println("send failed " + e);
        }
    };

    /**
     * Prints each callback and counts the init and the records.
     */
    static class Printer implements ConsumerCallback<String, String> {
        final CountDownLatch assigned = new CountDownLatch(1);
        final CountDownLatch received;

        Printer(int expected) {
            received = new CountDownLatch(expected);
        }

        @Override
        public void onInit() {
            System.out.println("onInit");
            assigned.countDown();
        }

        @Override
        public void onReceive(ReceiveResult<String, String> result) {
            System.out.println("onReceive " + result);
            received.countDown();
        }

        @Override
        public void onSuccess(String usrId, String content) {
            System.out.println("onSuccess key=" + usrId + " value=" + content);
        }

        @Override
        public void onFail(Exception e) {
            System.out.println("onFail " + e);
        }

        /**
         * auto.offset.reset is latest: the sends run only once the consumer has its partitions.
         */
        void sendThenExit(Runnable sends) throws InterruptedException {
            if (!assigned.await(60, TimeUnit.SECONDS)) {
                System.out.println("No broker answered on 127.0.0.1:9092.");
                System.exit(1);
            }
            sends.run();
            System.exit(received.await(60, TimeUnit.SECONDS) ? 0 : 1);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        // One map serves both clients: each takes only the keys of its own side.
        Map<String, Object> config = new HashMap<>();
        config.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        config.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        config.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        config.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        // The consumer of an earlier run left no word; the group waits this long for it to rejoin.
        config.put("max.poll.interval.ms", 10000);

        Printer printer = new Printer(args.length);
        new AntConsumer<String, String>(TOPIC, "example-core-group", config).addCallback(printer);
        printer.sendThenExit(() -> {
            AntProducer<String, String> producer = AntProducer.get(TOPIC, config);
            producer.send("user-1", args[0], PRINT);
            for (int i = 1; i < args.length; i++) {
                producer.send(args[i], PRINT);
            }
        });
    }
}
