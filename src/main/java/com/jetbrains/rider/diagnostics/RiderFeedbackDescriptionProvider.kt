/*
 * Fills the feedback description with the backend runtime text from RiderDescriptionProvider,
 * whatever the project is, null included.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.ide.FeedbackDescriptionProvider
import com.intellij.openapi.project.Project

class RiderFeedbackDescriptionProvider : FeedbackDescriptionProvider {
  override suspend fun getDescription(project: Project?): String {
    return RiderDescriptionProvider.getDescription()
  }
}
