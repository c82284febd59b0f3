/*
 * Concrete class that takes all its behaviour from the interface's default methods.
 */
package com.example.administrator.gameapp

class NetworkHelperDelegateImpl : NetworkHelperDelegate
