// Stand-in for the platform SDK's exceptions.
package com.garterel.exuno.common

open class ExUnoException : Exception {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}

open class InvalidValueException(message: String) : ExUnoException(message)

class DefinitionNotFoundException(message: String) : ExUnoException(message)

class DuplicateEntryException(message: String) : ExUnoException(message)

class KeyNotSpecifiedException(message: String) : ExUnoException(message)
