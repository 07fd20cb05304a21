// Stand-in for Refined Storage's Pattern: an id and a layout, equal as records.
package com.refinedmods.refinedstorage.api.autocrafting;

import java.util.UUID;

public record Pattern(UUID id, PatternLayout layout) {
}
