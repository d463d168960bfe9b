/*
 * Chooses which layout XML file an article uses for a device type and derives asset file names for
 * the chosen layout. Each XmlTypes entry carries a screen size that names its XML file and a
 * multiplier that adds an @Nx suffix to asset names. getXmlFileForDevice picks a type's file by
 * availability, and getQualifiedFilename applies a type's multiplier.
 */
package com.allalin.articlelibrary.ui.detail.article.util

import com.allalin.articlelibrary.kits.TWXFileKit
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

object TWXPublicationUtil {
    /**
     * Tries the device's own size first, then fallbacks in a fixed order; an unknown type or no
     * match gives publication.xml, e.g. android7 with only publication_1280x800.xml present
     * returns that file.
     */
    @JvmStatic
    fun getXmlFileForDevice(articlePath: String?, deviceType: String): String {
        val availableXmlFiles = TWXFileKit.listContentsOfPath(articlePath, ".xml")
        if (deviceType.equals("android10", ignoreCase = true)) {
            if (availableXmlFiles.contains(XmlTypes.TABLET_ANDROID10.filename())) {
                return XmlTypes.TABLET_ANDROID10.filename()
            } else if (availableXmlFiles.contains(XmlTypes.TABLET_ANDROID7.filename())) {
                return XmlTypes.TABLET_ANDROID7.filename()
            } else if (availableXmlFiles.contains(XmlTypes.TABLET_IPAD.filename())) {
                return XmlTypes.TABLET_IPAD.filename()
            }
        } else if (deviceType.equals("android7", ignoreCase = true)) {
            if (availableXmlFiles.contains(XmlTypes.TABLET_ANDROID7.filename())) {
                return XmlTypes.TABLET_ANDROID7.filename()
            } else if (availableXmlFiles.contains(XmlTypes.TABLET_ANDROID10.filename())) {
                return XmlTypes.TABLET_ANDROID10.filename()
            } else if (availableXmlFiles.contains(XmlTypes.TABLET_IPAD.filename())) {
                return XmlTypes.TABLET_IPAD.filename()
            }
        } else if (deviceType.equals("phone_l", ignoreCase = true)) {
            if (availableXmlFiles.contains(XmlTypes.PHONE_L.filename())) {
                return XmlTypes.PHONE_L.filename()
            } else if (availableXmlFiles.contains(XmlTypes.PHONE_M.filename())) {
                return XmlTypes.PHONE_M.filename()
            } else if (availableXmlFiles.contains(XmlTypes.PHONE_S.filename())) {
                return XmlTypes.PHONE_S.filename()
            }
        } else if (deviceType.equals("phone_m", ignoreCase = true)) {
            if (availableXmlFiles.contains(XmlTypes.PHONE_M.filename())) {
                return XmlTypes.PHONE_M.filename()
            } else if (availableXmlFiles.contains(XmlTypes.PHONE_S.filename())) {
                return XmlTypes.PHONE_S.filename()
            } else if (availableXmlFiles.contains(XmlTypes.PHONE_L.filename())) {
                return XmlTypes.PHONE_L.filename()
            }
        } else if (deviceType.equals("phone_s", ignoreCase = true)) {
            if (availableXmlFiles.contains(XmlTypes.PHONE_S.filename())) {
                return XmlTypes.PHONE_S.filename()
            } else if (availableXmlFiles.contains(XmlTypes.PHONE_M.filename())) {
                return XmlTypes.PHONE_M.filename()
            } else if (availableXmlFiles.contains(XmlTypes.PHONE_L.filename())) {
                return XmlTypes.PHONE_L.filename()
            }
        }

        return "publication.xml"
    }

    /**
     * Width and height form the name; the multiplier is the asset scale, above 1 only for the
     * phone entries.
     */
    enum class XmlTypes(
        private val rawWidth: Int,
        private val rawHeight: Int,
        val multiplier: Int,
        val isPhone: Boolean
    ) {
        PHONE_S(568, 320, 2, true),  // size for iPhone 5,5s
        PHONE_M(667, 375, 2, true),  // size for iPhone 6,7,8
        PHONE_L(736, 414, 3, true),  // size for iPhone 6,7,8plus
        TABLET_ANDROID7(1024, 600, 1, false),  // 1024x600
        TABLET_ANDROID10(1280, 800, 1, false),  // 1280x800
        TABLET_IPAD(1024, 768, 1, false);  // size for iPad Mini 1st Gen

        fun getName(): String {
            return "${rawWidth}x$rawHeight"
        }

        fun filename(): String {
            // The 1024x768 type maps to the plain publication.xml, the same name as the fallback
            // above; others become names such as publication_667x375.xml.
            return if ((rawWidth == 1024) && (rawHeight == 768)) "publication.xml" else "publication_${getName()}.xml"
        }

    }

    @JvmStatic
    fun getQualifiedFilename(filename: String, publicationXml: XmlTypes?): String {
        var filename = filename
        if (TWXFileKit.getExtension(filename).equals("pdf", ignoreCase = true)) {
            return filename
        }
        if (null != publicationXml && publicationXml.multiplier > 1) {
            if (filename.contains("@" + publicationXml.multiplier + "x.")) {
                return filename // Name is correct
            }
            val lastPeriod = filename.lastIndexOf('.')
            // A name without a period is left unchanged.
            if (lastPeriod != -1) {
                val name = filename.substring(0, lastPeriod)
                filename = name + "@" + publicationXml.multiplier + "x" + filename.substring(lastPeriod)
            }
        }
        return filename
    }

    /**
     * Rounds to the nearest whole number with halves going up, e.g. 2.5 gives 3.0; NaN throws.
     */
    @JvmStatic
    fun getEffectiveDimension(distance: Double): Double {
        return distance.roundToInt().toDouble()
    }

    /**
     * Determines the publication XML type for a device
     *
     * @param publicationXml model type to return
     * @return converted XmlType
     */
    @JvmStatic
    fun getPublicationXmlType(publicationXml: XmlTypes): XmlTypes {
        return publicationXml
    }
}
