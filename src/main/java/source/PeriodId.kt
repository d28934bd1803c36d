package source

class PeriodId
