// Stand-in for AlekiShips' EmptyCompartmentEntity: clicking it with a block item puts that block into the compartment.
package com.alekiponi.alekiships.common.entity.vehiclehelper.compartment;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EmptyCompartmentEntity extends AbstractCompartmentEntity {
    public EmptyCompartmentEntity(Level level) {
        super(level);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (!(held.m_41720_() instanceof BlockItem blockItem)) return InteractionResult.PASS;
        if (!m_9236_().m_5776_()) {
            BlockCompartmentEntity filled = new BlockCompartmentEntity(m_9236_(), blockItem.m_40614_().m_49966_());
            replaceWith(filled);
            filled.onPlaced();
            if (!player.m_7500_()) held.m_41774_(1);
        }
        return InteractionResult.m_19078_(m_9236_().m_5776_());
    }
}
