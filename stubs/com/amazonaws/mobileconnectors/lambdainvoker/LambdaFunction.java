// Stand-in for aws-android-sdk-lambda's lambdainvoker.LambdaFunction (library not served here): a
// small working replacement written from this app's callers.
package com.amazonaws.mobileconnectors.lambdainvoker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface method as a Lambda function of the same name, for
 * {@link LambdaInvokerFactory#build(Class)}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LambdaFunction {
}
