/*
 * Getter-only contract for a service's name, instructions, icon, operator code and unique value.
 */
package com.eltelor.core.models;

public interface IProductService {

    String getName();

    String getInstructions();

    String getIcon();

    String getOpCode();

    String getUnique();
}
