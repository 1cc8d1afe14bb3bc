/*
 * Turns a game's optional reward into the card config the rows show: the reward's title, then its
 * points followed by the localised points word.
 */
package it.quanolio.shopping.domain.reward

import it.quanolio.shopping.R
import it.quanolio.shopping.api.model.rows.RowItem
import it.quanolio.shopping.ui.composables.common.RowRewardCardConfig
import it.quanolio.shopping.util.L10n

interface IMapRewardToItemCardUseCase {
    operator fun invoke(reward: RowItem.Reward?): RowRewardCardConfig?
}

/** A game without a reward shows no card. */
class MapRewardToItemCardUseCase : IMapRewardToItemCardUseCase {
    override fun invoke(reward: RowItem.Reward?): RowRewardCardConfig? =
        reward?.let { RowRewardCardConfig(it.title, "${it.points} ${L10n(R.string.dsc_plain_points)}") }
}
