package com.jetbrains.cidr.cpp.runfile

import com.intellij.openapi.components.Service
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The project's single-file targets: each builds and runs one source file on its own.
 */
@Service(Service.Level.PROJECT)
class CppFileBuildTargetsService {
  val targets: MutableList<CppFileBuildTarget> = CopyOnWriteArrayList()
}

class CppFileBuildTarget(val buildConfiguration: CppFileBuildConfiguration)

class CppFileBuildConfiguration(val sourceFile: Path)
