/*
 * Pairs the boost and dampen identifier lists for one candle color; EMPTY has both empty.
 */
package welbenor.matrixenchanting.util;

import java.util.List;

import net.minecraft.resources.Identifier;

public record InfluenceLocations(List<Identifier> boost, List<Identifier> dampen) {
    public static final InfluenceLocations EMPTY = new InfluenceLocations(List.of(), List.of());
}
