/*
 * Carries one quiz question between screens as a Parcelable. The secondary constructor reads the
 * four fields back in the same order that writeToParcel writes them. CREATOR is what Android calls
 * to rebuild a Quiz, or an empty array of them.
 */
package com.eltemex.football.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One question of the quiz, as Gson reads it from the quiz JSON; the answer is one of the options.
 */
class Quiz(
    val question: String?,
    val option: ArrayList<String>?,
    val answer: String?,
    val hint: String?
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(question)
        parcel.writeStringList(option)
        parcel.writeString(answer)
        parcel.writeString(hint)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Quiz> {
        override fun createFromParcel(parcel: Parcel): Quiz = Quiz(parcel)

        override fun newArray(size: Int): Array<Quiz?> = arrayOfNulls(size)
    }
}
