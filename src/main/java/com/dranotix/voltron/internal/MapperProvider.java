package com.dranotix.voltron.internal;

/**
 * Supplies the data mappers of a unit; the analytics unit sends hits without mapping responses.
 */
public class MapperProvider {
}
