package cn.wellalix.page.mso

import cn.wellalix.config.item.ChildEng
import p.h.c.a0.a

/**
 * Fixes the type argument List<ChildEng>; MsoPage passes its b when parsing an engine's value.
 */
class EngListTypeToken : a<List<ChildEng>>()
