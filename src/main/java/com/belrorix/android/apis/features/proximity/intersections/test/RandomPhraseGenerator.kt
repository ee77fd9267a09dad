/*
 * Produces filler text for testing by taking a random run of consecutive words from a fixed
 * passage. The passage is split on runs of whitespace once, when the object is initialized. The
 * generator is seeded from the clock on first use, so phrases differ between runs and cannot be
 * replayed from a fixed seed.
 */
package com.belrorix.android.apis.features.proximity.intersections.test

import kotlin.random.Random

object RandomPhraseGenerator {
    /**
     * Seeded from System.nanoTime the first time a phrase is requested, not when the object loads.
     */
    private val rand by lazy { Random(System.nanoTime()) }
    private val randomText = "\nTell me, O Muse, of that many-sided hero who traveled far and wide after he had sacked the famous town of Troy. Many cities did he visit, and many were the people with whose customs and thinking [noos] he was acquainted; many things he suffered at sea while seeking to save his own life [psukhê] and to achieve the safe homecoming [nostos] of his companions; but do what he might he could not save his men, for they perished through their own sheer recklessness in eating the cattle of the Sun-god Helios; so the god prevented them from ever reaching home. Tell me, as you have told those who came before me, about all these things, O daughter of Zeus, starting from whatsoever point you choose.\nSo now all who escaped death in battle or by shipwreck had got safely home except Odysseus, and he, though he was longing for his return [nostos] to his wife and country, was detained by the goddess Calypso, who had got him into a large cave and wanted to marry him. But as years went by, there came a time when the gods settled that he should go back to Ithaca; even then, however, when he was among his own people, his trials [athloi] were not yet over; nevertheless all the gods had now begun to pity him except Poseidon, who still persecuted him without ceasing and would not let him get home.\nNow Poseidon had gone off to the Ethiopians, who are at the world's end, and lie in two halves, the one looking West and the other East. He had gone there to accept a hecatomb of sheep and oxen, and was enjoying himself at his festival; but the other gods met in the house of Olympian Zeus, and the sire of gods and men spoke first. At that moment he was thinking of Aigisthos, who had been killed by Agamemnon's son Orestes; so he said to the other gods:\n\"See now, how men consider us gods responsible [aitioi] for what is after all nothing but their own folly. Look at Aigisthos; he must needs make love to Agamemnon's wife unrighteously and then kill Agamemnon, though he knew it would be the death of him; for I sent Hermes to warn him not to do either of these things, inasmuch as Orestes would be sure to take his revenge when he grew up and wanted to return home. Hermes told him this in all good will but he would not listen, and now he has paid for everything in full.\"\n"
        .split("\\s+".toRegex())

    fun mrHomerMrHomer(nWords: Int): String = randomText.let {
        // f lies in 0 until size - nWords, so the run f until f + nWords always fits and the last
        // list entry is never picked. For nWords = 3 and f = 10 the result joins entries 10, 11
        // and 12 with single spaces. nextInt throws IllegalArgumentException when nWords is at
        // least the entry count, and a negative nWords gives an empty range and so an empty
        // string.
        val f = rand.nextInt(it.size - nWords)
        (f until f + nWords).joinToString(" ") { i ->
            it[i]
        }
    }
}
