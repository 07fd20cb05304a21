// Stand-in for Refined Storage's ResourceTag: a tag and the resources in it.
package com.refinedmods.refinedstorage.common.api.support.resource;

import java.util.List;

import net.minecraft.resources.Identifier;

public record ResourceTag(Identifier key, List<PlatformResourceKey> resources) {
}
