package core

import di.Dependency

interface BaseStore : Dependency
