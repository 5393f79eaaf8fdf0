/*
 * Runs AntProducer and AntConsumer against an embedded KRaft broker through one Recorder class,
 * which plays either side and queues what it is told. Records are sent first and the consumer
 * subscribes afterwards, so auto.offset.reset earliest in stringConfig is what lets it read them.
 * The consumer calls back only after addCallback has returned, so the tests wait on queues with a
 * timeout. Sends are read back at once, because a send's callback must have run before send
 * returns.
 */
package cn.bellenix.kafka.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.bellenix.kafka.ConsumerCallback;
import cn.bellenix.kafka.SendCallback;
import cn.bellenix.kafka.entity.ReceiveResult;
import cn.bellenix.kafka.entity.SendResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.common.errors.SerializationException;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/**
 * AntProducer and AntConsumer against a broker inside the JVM.
 */
@EmbeddedKafka(kraft = true, topics = {"round-trip", "wrong-type", "callback-error"})
class AntProducerConsumerTest {

    /**
     * Records what a producer or a consumer reports; onReceive throws once if throwOnReceive is set.
     */
    static class Recorder implements SendCallback, ConsumerCallback<String, String> {
        /**
         * Read right after send returns, so the producer must fill it before that.
         */
        final List<SendResult> sent = new ArrayList<>();
        /**
         * Holds init markers, onSuccess strings and onFail exceptions in one queue, so the tests
         * can check their relative order.
         */
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        final BlockingQueue<ReceiveResult<String, String>> received = new LinkedBlockingQueue<>();
        RuntimeException throwOnReceive;

        public void onSuccess(SendResult result) {
            sent.add(result);
        }

        public void onInit() {
            events.add("init");
        }

        public void onReceive(ReceiveResult<String, String> result) {
            received.add(result);
            RuntimeException e = throwOnReceive;
            // Cleared before the throw, so only the first onReceive after setting the field
            // throws.
            throwOnReceive = null;
            if (e != null) {
                throw e;
            }
        }

        public void onSuccess(String usrId, String content) {
            events.add(usrId + "=" + content);
        }

        public void onFail(Exception e) {
            events.add(e);
        }

        /**
         * Returns null after 60 seconds, which then fails the test at its first use.
         */
        ReceiveResult<String, String> next() throws InterruptedException {
            return received.poll(60, TimeUnit.SECONDS);
        }
    }

    // One map serves both clients; each side keeps only the keys of its own defaults.
    private static Map<String, Object> stringConfig(EmbeddedKafkaBroker broker) {
        Map<String, Object> config = new HashMap<>();
        config.put("bootstrap.servers", broker.getBrokersAsString());
        config.put("auto.offset.reset", "earliest");
        config.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        config.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        config.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        config.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        return config;
    }

    /**
     * Each record, keyed or not, comes back at the partition and offset of its SendResult, with its
     * key and value; equal keys share a partition.
     */
    @Test
    void sentRecordsComeBackWhereTheBrokerPutThem(EmbeddedKafkaBroker broker) throws Exception {
        Map<String, Object> config = stringConfig(broker);
        Recorder producerSide = new Recorder();
        AntProducer<String, String> producer = AntProducer.get("round-trip", config);
        producer.send("user-1", "first", producerSide);
        producer.send("user-1", "second", producerSide);
        producer.send("third", producerSide);
        // No onFail arrived for any of the three sends.
        assertEquals(List.of(), List.copyOf(producerSide.events));
        // Both records carry the key user-1, and the default partitioner puts equal keys on the
        // same partition.
        assertEquals(producerSide.sent.get(0).partition(), producerSide.sent.get(1).partition());

        Recorder consumerSide = new Recorder();
        new AntConsumer<String, String>("round-trip", "round-trip-group", config).addCallback(consumerSide);
        Map<String, ReceiveResult<String, String>> byPosition = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            ReceiveResult<String, String> result = consumerSide.next();
            // Records on different partitions can arrive in any order, so each one is indexed by
            // partition and offset, for example "0@1", the key its SendResult also yields.
            byPosition.put(result.partition() + "@" + result.offset(), result);
        }
        for (SendResult sent : producerSide.sent) {
            ReceiveResult<String, String> received = byPosition.get(sent.partition() + "@" + sent.offset());
            assertEquals("round-trip", received.topic());
            assertEquals(sent.key(), received.key());
            assertEquals(sent.value(), received.value());
        }
        assertEquals("user-1", producerSide.sent.get(0).key());
        assertEquals("init", consumerSide.events.poll());
        // A keyless record reaches onSuccess with a null key, which string concatenation turns
        // into "null=third".
        assertEquals(Set.of("user-1=first", "user-1=second", "null=third"), Set.copyOf(consumerSide.events));
    }

    /**
     * A value that the default ByteArraySerializer can't take ends in onFail, once, and the caller
     * goes on.
     */
    @Test
    void sendThatCannotBeMadeEndsInOnFail(EmbeddedKafkaBroker broker) {
        Recorder recorder = new Recorder();
        // Only bootstrap.servers is given, so the default ByteArraySerializer must take a String
        // value, and it throws.
        AntProducer.<byte[], Object>get("wrong-type", Map.of("bootstrap.servers", broker.getBrokersAsString()))
                .send("not bytes", recorder);
        assertEquals(List.of(), recorder.sent);
        // The events are read without waiting: the failure must be reported before send returns,
        // and send must not throw.
        assertInstanceOf(SerializationException.class, recorder.events.poll());
        // Exactly one onFail, and no onSuccess.
        assertNull(recorder.events.poll());
    }

    /**
     * An exception thrown by a callback reaches onFail, the rest of its batch still comes,
     * polling goes on, and the group stores the offsets of the batch.
     */
    @Test
    void callbackErrorReachesOnFailAndPollingGoesOn(EmbeddedKafkaBroker broker) throws Exception {
        Map<String, Object> config = stringConfig(broker);
        Recorder recorder = new Recorder();
        recorder.throwOnReceive = new IllegalStateException("callback broke");
        // The field is cleared when onReceive throws, so the exception is kept here for the
        // identity check below.
        RuntimeException thrown = recorder.throwOnReceive;
        AntProducer<String, String> producer = AntProducer.get("callback-error", config);
        producer.send("k", "before", new Recorder());
        producer.send("k", "same batch", new Recorder());
        new AntConsumer<String, String>("callback-error", "callback-error-group", config).addCallback(recorder);

        assertEquals("before", recorder.next().value());
        assertEquals("init", recorder.events.poll(60, TimeUnit.SECONDS));
        assertEquals("k=before", recorder.events.poll(60, TimeUnit.SECONDS));
        // assertSame: onFail gets the callback's own exception, not a wrapper.
        assertSame(thrown, recorder.events.poll(60, TimeUnit.SECONDS));
        ReceiveResult<String, String> sameBatch = recorder.next();
        assertEquals("same batch", sameBatch.value());
        // A record sent after the failure must still arrive, which shows that polling went on.
        producer.send("k", "after", new Recorder());
        assertEquals("after", recorder.next().value());
        // The committed offset is the next one the group will read, so a value above
        // sameBatch.offset() means the batch counts as consumed despite the callback error.
        assertTrue(KafkaTestUtils.getCurrentOffset(broker.getBrokersAsString(), "callback-error-group",
                "callback-error", sameBatch.partition()).offset() > sameBatch.offset());
    }
}
