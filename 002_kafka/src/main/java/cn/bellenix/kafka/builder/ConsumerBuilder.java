/*
 * Builds an AntKafka for one topic and starts its consumer with a callback that passes each event
 * to the target's method with the matching marker. build picks the config, then calls receive. The
 * callback looks up its four methods once, when it is created. call runs init, receive and
 * success, and sends any Exception they throw to onFail. onFail calls the fail method directly and
 * only logs its errors, so a broken fail method cannot call itself in a loop.
 */
package cn.bellenix.kafka.builder;

import cn.bellenix.kafka.ConsumerCallback;
import cn.bellenix.kafka.annotation.ClientFail;
import cn.bellenix.kafka.annotation.ClientInit;
import cn.bellenix.kafka.annotation.ClientReceive;
import cn.bellenix.kafka.annotation.ClientSuccess;
import cn.bellenix.kafka.config.KafkaConfig;
import cn.bellenix.kafka.core.AntKafka;
import cn.bellenix.kafka.core.AntKafkaBuilder;
import cn.bellenix.kafka.entity.ReceiveResult;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Starts the consumer of one KafkaClient bean, whose marked methods are its callbacks.
 */
public class ConsumerBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(ConsumerBuilder.class);

    private Object target;
    private String topic;
    private String groupId;
    private String bootstrapService;
    /**
     * Compared by identity in build: only KafkaConfig.class itself counts as the plain config.
     */
    private Class<? extends KafkaConfig> config;

    public static ConsumerBuilder create(Object target, String topic, String groupId, String bootstrapService,
                                         Class<? extends KafkaConfig> config) {
        return new ConsumerBuilder(target, topic, groupId, bootstrapService, config);
    }

    private ConsumerBuilder(Object target, String topic, String groupId, String bootstrapService,
                            Class<? extends KafkaConfig> config) {
        this.target = target;
        this.topic = topic;
        this.groupId = groupId;
        this.bootstrapService = bootstrapService;
        this.config = config;
    }

    public AntKafka<Object, Object> build() {
        AntKafkaBuilder<Object, Object> builder = AntKafkaBuilder.create(topic);
        // bootstrapService is used only with KafkaConfig itself; a subclass brings its own keys.
        if (KafkaConfig.class == config) {
            builder.bootstrapService(bootstrapService);
        } else {
            // instantiateClass needs a no-argument constructor; the subclass's own constructor
            // fills in its keys.
            builder.config(BeanUtils.instantiateClass(config));
        }
        AntKafka<Object, Object> kafka = builder.build();
        // The consumer is started here, before build returns.
        kafka.receive(groupId, new ConsumerCallback<Object, Object>() {

            // A missing marker leaves the field null, and invoke then does nothing for that event.
            private final Method init = find(ClientInit.class);
            private final Method receive = find(ClientReceive.class);
            private final Method success = find(ClientSuccess.class);
            private final Method fail = find(ClientFail.class);

            @Override
            public void onInit() {
                call(init);
            }

            @Override
            public void onReceive(ReceiveResult<Object, Object> result) {
                call(receive, result);
            }

            @Override
            public void onSuccess(Object usrId, Object content) {
                call(success, usrId, content);
            }

            @Override
            public void onFail(Exception e) {
                // This does not go through call: call would send a failure of the fail method back
                // into onFail.
                try {
                    invoke(fail, e);
                } catch (Exception ex) {
                    LOG.error("ClientFail method failed.", ex);
                }
            }

            // The consumer never sees an Exception from a marked method; onFail receives it
            // instead.
            private void call(Method method, Object... args) {
                try {
                    invoke(method, args);
                } catch (Exception e) {
                    onFail(e);
                }
            }
        });
        return kafka;
    }

    /**
     * The first method of the target's class that carries the marker, or null when none does.
     */
    private Method find(Class<? extends Annotation> marker) {
        // The first match in the order reflection lists the methods; that list includes inherited
        // methods, with overridden ones counted once.
        for (Method method : ReflectionUtils.getUniqueDeclaredMethods(target.getClass())) {
            if (method.isAnnotationPresent(marker)) {
                // Lets methods that are not public, such as package-private ones, be invoked.
                ReflectionUtils.makeAccessible(method);
                return method;
            }
        }
        return null;
    }

    /**
     * An exception that the method throws is thrown as itself, not wrapped by reflection.
     */
    private void invoke(Method method, Object... args) throws Exception {
        if (null == method) {
            return;
        }
        try {
            // The arguments must fit the method's parameters; a mismatch throws
            // IllegalArgumentException, which call also routes to onFail.
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            // For example, an IOException thrown by a receive method reaches the fail method as
            // that IOException. A cause that is not an Exception, such as an Error, stays inside
            // the InvocationTargetException.
            throw cause instanceof Exception ? (Exception) cause : e;
        }
    }
}
