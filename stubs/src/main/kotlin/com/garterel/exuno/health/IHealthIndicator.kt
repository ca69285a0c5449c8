// Stand-in for the platform SDK's health indicator (a type the project names; it makes none).
package com.garterel.exuno.health

interface IHealthIndicator
