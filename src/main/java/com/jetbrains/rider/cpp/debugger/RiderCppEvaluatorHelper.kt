/*
 * Declares an evaluator helper that inherits CidrEvaluatorHelper without overriding anything.
 */
package com.jetbrains.rider.cpp.debugger

import com.jetbrains.cidr.execution.debugger.CidrEvaluatorHelper

class RiderCppEvaluatorHelper : CidrEvaluatorHelper()
