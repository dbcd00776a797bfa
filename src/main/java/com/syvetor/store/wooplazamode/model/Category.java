/*
 * Serializable JSON model with no fields; any object parses to an empty instance.
 */
package com.syvetor.store.wooplazamode.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Serializable {
}
