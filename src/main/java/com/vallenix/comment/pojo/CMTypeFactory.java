/*
 * Empty interface that declares no methods, so implementers have nothing to provide.
 */
package com.vallenix.comment.pojo;

public interface CMTypeFactory {
}
