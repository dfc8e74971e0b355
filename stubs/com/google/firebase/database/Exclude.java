// Stand-in for the Firebase Realtime Database's @Exclude (part of a small working in-memory
// replacement, used because no registry serves com.google.firebase): a member so marked is left
// out when DataSnapshot.getValue(Class) fills a model object.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
