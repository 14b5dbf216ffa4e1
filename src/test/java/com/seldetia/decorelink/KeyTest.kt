/*
 * Checks key parsing from 151-byte records, the Parcelable round trip of DLICCEKey, and the
 * pairing code built from an advertisement's random bytes and VIN. keyRecord fills only the
 * offsets these tests read and leaves every other byte at zero.
 */
package com.seldetia.decorelink

import android.os.Parcel
import com.seldetia.decorelink.base.util.Sha256Util
import com.seldetia.decorelink.base.util.TlvParseUtil
import com.seldetia.decorelink.sdk.bean.keys.DLICCEKey
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyTest {

    /** One 151-byte key record with the fields that the tests read. */
    private fun keyRecord(style: Int, slot: Int, keyId: String) = ByteArray(151).also {
        byteArrayOf(1, 2, 3, 4, 5, 6).copyInto(it, 0)
        // The VIN starts at offset 54 and should come back as vin.
        TestCar.FULL_VIN.toByteArray().copyInto(it, 54)
        it[101] = style.toByte()
        it[118] = slot.toByte()
        // Offline time as two big-endian bytes: 0x01, 0x2C gives 1 * 256 + 44 = 300, which
        // offLineTime must read back.
        it[119] = 0x01
        it[120] = 0x2C
        keyId.toByteArray().copyInto(it, 121)
        it[137] = 0x31
    }

    @Test
    fun keyListPutsStyleOneFirst() {
        // The shared key (style 2) comes first in the input and the owner (style 1) second;
        // parseKeys is expected to put style 1 first.
        val keys = DLICCEKey.parseKeys(keyRecord(2, 1, "K-SHARED") + keyRecord(1, 2, "K-OWNER"))
        assertEquals(listOf("K-OWNER", "K-SHARED"), keys.map { it.keyID })
        val owner = keys[0]
        assertEquals(TestCar.FULL_VIN, owner.vin)
        assertEquals(300, owner.offLineTime)
        assertTrue(owner.isActivation)
        // verifyKey should pass for slot 1 with a non-empty key ID; the next test expects it to
        // fail for slot 0, for an empty ID, or with no data.
        assertTrue(owner.verifyKey())

        val parcel = Parcel.obtain()
        parcel.writeParcelable(owner, 0)
        // Rewinds the parcel so it is read from the start; equality needs the round trip to keep
        // every compared field.
        parcel.setDataPosition(0)
        assertEquals(owner, parcel.readParcelable<DLICCEKey>(DLICCEKey::class.java.classLoader))
    }

    @Test
    fun keyChecksAndShortData() {
        assertFalse(DLICCEKey(keyRecord(1, 0, "K")).verifyKey())
        assertFalse(DLICCEKey(keyRecord(1, 1, "")).verifyKey())
        assertFalse(DLICCEKey().verifyKey())
        // 150 bytes is one short of a record, so no key is parsed; null likewise gives an empty
        // list.
        assertTrue(DLICCEKey.parseKeys(ByteArray(150)).isEmpty())
        assertTrue(DLICCEKey.parseKeys(null).isEmpty())
    }

    @Test
    fun pairingCodeComesFromTheRandomAndTheVin() {
        val tlv = TlvParseUtil.getLTVList(TestCar.record())
        assertEquals(TestCar.VIN, TlvParseUtil.getVinByDevice(tlv))
        val random = TlvParseUtil.getRandom(tlv)
        assertArrayEquals(byteArrayOf(0xA1.toByte(), 0xB2.toByte(), 0xC3.toByte(), 0xD4.toByte()), random)
        assertEquals(796881, Sha256Util.getPairCode(random, TestCar.VIN))

        // An empty VIN gives a pairing code of 0.
        assertEquals(0, Sha256Util.getPairCode(random, ""))
        // With only the first three TLV entries the random is not found, so an empty array comes
        // back.
        assertEquals(0, TlvParseUtil.getRandom(tlv.take(3)).size)
        // This short record gives an empty VIN and not an exception.
        assertEquals("", TlvParseUtil.getVinByDevice(TlvParseUtil.getLTVList(byteArrayOf(2, 1, 6))))
    }
}
