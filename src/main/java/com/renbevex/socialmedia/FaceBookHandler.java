/*
 * Deprecated class with no fields, methods or behaviour.
 */
package com.renbevex.socialmedia;

@Deprecated
public class FaceBookHandler {
}
