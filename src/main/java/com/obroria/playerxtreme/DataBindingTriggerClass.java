package com.obroria.playerxtreme;

// Empty placeholder class for data binding in this module.
public class DataBindingTriggerClass {
}
