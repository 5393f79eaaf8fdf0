/*
 * Runs AntKafka against a one-partition embedded topic. The test waits for onInit before sending
 * anything, because with auto.offset.reset latest a record sent before the partition is assigned
 * would never be read. It then sends one keyed record with a callback and one value-only record
 * without one, and expects both back in send order.
 */
package cn.bellenix.kafka.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.bellenix.kafka.ConsumerCallback;
import cn.bellenix.kafka.SendCallback;
import cn.bellenix.kafka.entity.ReceiveResult;
import cn.bellenix.kafka.entity.SendResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;

/**
 * AntKafka built with only a bootstrapService, so with byte[] keys and values and
 * auto.offset.reset latest.
 */
@EmbeddedKafka(kraft = true, partitions = 1, topics = "ant-kafka")
class AntKafkaTest {

    @Test
    void sendsWithAndWithoutCallbackReachReceive(EmbeddedKafkaBroker broker) throws Exception {
        // Only bootstrapService is set, so keys and values stay byte[].
        AntKafka<byte[], byte[]> kafka = AntKafkaBuilder.<byte[], byte[]>create("ant-kafka")
                .bootstrapService(broker.getBrokersAsString()).build();
        // Counted down in onInit, once the consumer holds its partition.
        CountDownLatch assigned = new CountDownLatch(1);
        BlockingQueue<ReceiveResult<byte[], byte[]>> received = new LinkedBlockingQueue<>();
        kafka.receive("ant-kafka-group", new ConsumerCallback<byte[], byte[]>() {
            @Override
            public void onInit() {
                assigned.countDown();
            }

            @Override
            public void onReceive(ReceiveResult<byte[], byte[]> result) {
                received.add(result);
            }

            @Override
            public void onSuccess(byte[] usrId, byte[] content) {
            }

            @Override
            public void onFail(Exception e) {
            }
        });
        assertTrue(assigned.await(60, TimeUnit.SECONDS));

        List<SendResult> sent = new ArrayList<>();
        kafka.send("k".getBytes(), "with-callback".getBytes(), new SendCallback() {
            @Override
            public void onSuccess(SendResult result) {
                sent.add(result);
            }

            @Override
            public void onFail(Exception e) {
            }
        });
        kafka.send("without-callback".getBytes());
        // Read without waiting: the callback must run before send returns. The callback-less send
        // reports to nobody.
        assertEquals(1, sent.size());

        ReceiveResult<byte[], byte[]> first = received.poll(60, TimeUnit.SECONDS);
        assertEquals("with-callback", new String(first.value()));
        assertArrayEquals("k".getBytes(), first.key());
        // The callback's offset is where the broker stored the record, so it must match the offset
        // the consumer sees.
        assertEquals(sent.get(0).offset(), first.offset());
        // One partition keeps the send order, so the second poll must return the second record.
        assertEquals("without-callback", new String(received.poll(60, TimeUnit.SECONDS).value()));
    }
}
