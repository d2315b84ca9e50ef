/*
 * Settings page that edits the profile of the first linked Meson project through
 * MesonProfileConfigurable. It works on a clone, so edits reach MesonSettings only on apply. Apply
 * replaces the entry that has the same externalProjectPath, inside a bulk-change notification. The
 * toolchains listener is paused when the component is created and unpaused on disposal.
 */
package com.jetbrains.cidr.meson.ui

import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBPanelWithEmptyText
import com.jetbrains.cidr.meson.bundle.MesonBundle
import com.jetbrains.cidr.meson.settings.MesonProjectSettings
import com.jetbrains.cidr.meson.settings.MesonSettings
import com.jetbrains.cidr.meson.settings.MesonToolchainsListener
import javax.swing.JComponent

/**
 *
 * 配置界面
 */
class MesonConfigurable(val project: Project) : SearchableConfigurable {
    companion object {
        const val ID: String = "MesonSettings"
    }

    /**
     * Clone of the first linked project's settings. It is null when no project is linked; then
     * every method does nothing and an empty panel is shown.
     */
    private var projectSettings: MesonProjectSettings? = null
    //链接配置
    private var profileConfigurable: MesonProfileConfigurable? = null

    init {
        //取第一个已链接的项目配置并克隆一份
        projectSettings = MesonSettings.getInstance(project).linkedProjectsSettings
            .firstOrNull()
            ?.clone()
        profileConfigurable = projectSettings?.let {
            MesonProfileConfigurable(it.profile(), project)
        }
    }
    override fun getId(): String {
        return ID
    }
    override fun getHelpTopic(): String {
        return "reference.build.meson"
    }

    override fun createComponent(): JComponent {
        // Paired with unpauseListener in disposeUIResources; the pause happens even when no
        // profile exists.
        MesonToolchainsListener.pauseListener()
        return profileConfigurable?.createComponent()
            ?: JBPanelWithEmptyText().withEmptyText(MesonBundle.message("settings.global.configurable.empty.text"))
    }

    override fun isModified(): Boolean {
        return profileConfigurable?.isModified ?: false
    }
    override fun reset() {
        profileConfigurable?.reset()
    }

    override fun apply() {
        val settings = projectSettings ?: return
        val configurable = profileConfigurable ?: return

        configurable.apply()
        // Rebuilds the clone with the edited profile as its only profile and keeps it, so later
        // applies start from it.
        val newSettings = settings.clone(listOf(configurable.profile))
        this.projectSettings = newSettings


        //把新的 MesonProjectSettings 保存到 MesonSettings，并触发配置变更监听
        MesonSettings.getInstance(project).apply {
            val oldProjectSettingsList = linkedProjectsSettings
            //新集合中去除掉和这次projectSettings的externalProjectPath 一样的集合
            //把最新的project的设置 添加进 newProjectSettingsList
            val newProjectSettingsList = oldProjectSettingsList
                .filter { it.externalProjectPath != newSettings.externalProjectPath } + newSettings
            //获取这个项目配置的发布者
            //把新的集合设置回linkedProjectsSettings
            publisher.onBulkChangeStart()
            // finally makes sure onBulkChangeEnd follows onBulkChangeStart even if setting the
            // list throws.
            try {
                setLinkedProjectsSettings(newProjectSettingsList)
            } finally {
                publisher.onBulkChangeEnd()
            }
        }
    }

    override fun disposeUIResources() {
        try {
            profileConfigurable?.let { Disposer.dispose(it) }
        } finally {
            MesonToolchainsListener.unpauseListener()
        }
    }
    /**
     * 返回显示的名称
     */
    override fun getDisplayName(): String {
        return MesonBundle.message("meson")
    }
}
