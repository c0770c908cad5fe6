/*
 * Exposes StudioPage.root as a Kotlin mutable property reference, where get and set go through the
 * receiver and the name, owner and signature describe the property for reflection. Setting a value
 * that is not a Qm3StudioView throws ClassCastException.
 */
package cn.wellalix.page.qm3

import cn.wellalix.exten.qm3.Qm3StudioView

import core.app.page.studio.StudioPage

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class RootReference(receiver: StudioPage) : MutablePropertyReference0(receiver) {
	override fun get(): Any? {
		return (receiver as StudioPage).root
	}

	override fun set(value: Any?) {
		(receiver as StudioPage).root = value as Qm3StudioView
	}

	override fun getName(): String {
		return "root"
	}

	override fun getOwner(): KDeclarationContainer {
		return Reflection.getOrCreateKotlinClass(StudioPage::class.java)
	}

	override fun getSignature(): String {
		return "getRoot()Lcn/wellalix/exten/qm3/Qm3StudioView;"
	}
}
