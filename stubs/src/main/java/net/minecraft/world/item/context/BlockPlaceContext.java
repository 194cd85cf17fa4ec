// Stand-in for Minecraft's BlockPlaceContext: where a block item would put its block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private boolean replaceClicked = true;

    /** A replaceable clicked block is replaced; otherwise the block goes next to the clicked face. */
    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        this.relativePos = getHitResult().m_82425_().m_121945_(getHitResult().m_82434_());
        this.replaceClicked = m_43725_().m_8055_(getHitResult().m_82425_()).m_60629_(this);
    }

    @Override public BlockPos m_8083_() { return replaceClicked ? super.m_8083_() : relativePos; }

    public boolean canPlace() { return replaceClicked || m_43725_().m_8055_(m_8083_()).m_60629_(this); }
}
