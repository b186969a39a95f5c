/*
 * Read access to a dynamic format's type, subtype and complement strings.
 */
package com.ixvodex.x3.formater;

import com.ixvodex.util.IDescriber;

public interface IDynamicFormat extends IDescriber
{
    String getComplement();

    String getSubType();

    String getType();
}
