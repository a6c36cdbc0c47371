// Stand-in for the Bukkit API.
package org.bukkit.attribute;

public interface AttributeInstance {
    double getValue();
}
