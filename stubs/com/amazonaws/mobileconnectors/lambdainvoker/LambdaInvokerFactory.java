// Stand-in for aws-android-sdk-lambda's lambdainvoker.LambdaInvokerFactory (library not served
// here): a small working replacement written from this app's callers. Calls go to
// stub.LambdaFunctions on this machine instead of AWS Lambda.
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import stub.LambdaFunctions;

/**
 * Builds proxies whose {@link LambdaFunction} methods invoke the function of the same name. The
 * call blocks on the caller's thread; the context, region and credentials are not used here.
 */
public class LambdaInvokerFactory {

    /**
     * The arguments are ignored here; the library's factory uses them to call AWS Lambda.
     */
    public LambdaInvokerFactory(Context context, Regions region, AWSCredentialsProvider provider) {
    }

    /**
     * A {@link Proxy} implementing the interface. Each call sends its argument serialised with
     * {@code JSON.toJSONString} (null when the method takes none) and returns the function's reply
     * text as is. A function error is thrown to the caller.
     */
    public <T> T build(Class<T> interfaceClass) {
        Object proxy = Proxy.newProxyInstance(interfaceClass.getClassLoader(),
                new Class<?>[]{interfaceClass}, new Invoker(interfaceClass));
        return interfaceClass.cast(proxy);
    }

    private static final class Invoker implements InvocationHandler {
        private final Class<?> interfaceClass;

        Invoker(Class<?> interfaceClass) {
            this.interfaceClass = interfaceClass;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "Lambda invoker of " + interfaceClass.getName();
                }
            }
            if (method.getAnnotation(LambdaFunction.class) == null) {
                throw new UnsupportedOperationException("Not a Lambda function: " + method.getName());
            }
            String payload = args == null || args.length == 0 ? null : JSON.toJSONString(args[0]);
            // Returns the raw reply text; the library converts the reply to the method's return
            // type.
            return LambdaFunctions.invoke(method.getName(), payload);
        }
    }
}
