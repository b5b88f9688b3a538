package packs

import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj

/**
 * One row of the learning screen: its title and its packs.
 */
data class PackGroup(val title: String, val list: List<LearnPackObj>)
