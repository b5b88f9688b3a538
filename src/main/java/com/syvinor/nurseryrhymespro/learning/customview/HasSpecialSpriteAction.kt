package com.syvinor.nurseryrhymespro.learning.customview

import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj

/** True when the first character's sprite action type is 2, 7 or 9. */
internal object HasSpecialSpriteAction : (LActTracingObj) -> Boolean {
    /**
     * Throws if charObjs is null or empty. Only the first character's type is checked.
     */
    override fun invoke(actObj: LActTracingObj): Boolean =
        actObj.charObjs!![0].spriteActionsType == 2 ||
            actObj.charObjs!![0].spriteActionsType == 7 ||
            actObj.charObjs!![0].spriteActionsType == 9
}
