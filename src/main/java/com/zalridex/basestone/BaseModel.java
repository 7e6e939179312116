/*
 * Empty base class for models; it adds no state or behavior.
 */
package com.zalridex.basestone;

public abstract class BaseModel {
}
